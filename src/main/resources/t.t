7
http://127.0.0.1:18605/score
Loading
OK
Back
news.org
News page: nothing new today.
mail.org
Mail page: your inbox is empty.
Page not found.
Server not responding.
flowers.shop
Flower shop.
Roses for 99$, delivered in a few days.
sweets.shop
Sweet shop.
A box of chocolates for 200$, delivered in a few days.
jewels.shop
Jewel shop.
A ring for 400$, delivered in a few days.
tables.shop
Table booking.
Pay now and the table is yours on ^3.
Dinner for two, 400$
Dinner for two, 800$
Dinner for two, 1200$
Dinner for two, 1700$
Dinner for two, 2500$
Ordered.
Already paid.
Not enough money.
Declined.
Yes
No
Inventory
the cafe
the cinema
the theatre
the restaurant
the party
Unused
St
Ch
In
Unused
Profile
Nobody
Newbie
Pal
Friend
Buddy
Bestie
Honey
Darling
Lover
Choose tactic
strength
brains
charm
Access code:
Send your result?
Connecting...
Connection failed.
Access code refused.
Try again?
Your name:
Player
M
T
W
T
F
S
S
Main menu
Continue
New game
Sound on
Sound off
Help
About
Exit
Unused
Rank
Friend
Mother
Teacher
Trainer
Croupier
Girl
Narrator
Roses
Chocolates
Ring
Date level
Magazine
Candy
Soda
Home
School
Shop
Gym
Casino
Club
Date place
Computer
Phone
Sleep
Talk with mother
Watch TV
Buy a magazine (15$)
Buy candy (20$)
Buy a soda (10$)
Study
Walk with her
Go to the cafe
Take her out
Dance (5$)
Dance contest (10$)
Card game (5$)
Train (10$)
Rest
Special training
Game of dice
Game of cards
Game of wheel
Special game
Go outside
Browse the web
Call her
Call a friend
Kiss
Gift
Talk
Propose
Talk
Compliment
Joke
Her hand
Talk to her
Back
To town
shy
lucky
careful
bold
charming
famous
#strings end
#0
Intro: a new town.
#1
Intro: a new school.
#2
Intro: hello, ^0.
#3
Intro: you chose ^1. Good luck.
#4
This is the town map. Move with the arrows, enter with fire.
#5
The casino is closed on Sundays.
#6
3Home chat 1.
#7
3Home chat 2.
#8
3Home chat 3.
#9
3Home chat 4.
#10
3Home chat 5.
#11
Outing: nothing happens.
#12
Outing: a nice walk.
#13
Outing: you find something special.
#14
First walk with her.
#15
Walk 1.
#16
Walk 2.
#17
Walk 3.
#18
After the walk 1.
#19
After the walk 2.
#20
After the walk 3.
#21
She is not ready to go out with you.
#22
She wants a table booked first.
#23
The booked day: you take her out.
#24
She is busy today.
#25
7Let us go on a date at ^2.
#26
First visit to the cafe.
#27
Cafe talk: topic 0.
#28
Cafe talk: topic 1. Now you can go outside.
#29
Cafe talk: topic 2.
#30
Cafe talk: topic 3.
#31
Cafe talk: topic 4.
#32
Cafe talk: topic 5.
#33
Cafe talk: topic 6.
#34
Cafe talk: topic 7.
#35
Cafe talk: topic 8.
#36
Cafe talk: topic 9.
#37
Cafe talk: topic 10.
#38
Cafe talk: topic 11.
#39
Cafe talk: topic 12.
#40
Cafe talk: topic 13.
#41
Cafe talk: topic 14.
#42
Cafe talk: topic 15.
#43
Cafe talk: topic 16.
#44
Cafe talk: topic 17.
#45
Cafe talk: topic 18.
#46
Cafe talk: topic 19.
#47
Cafe talk: topic 20.
#48
Cafe talk: topic 21.
#49
Cafe talk: topic 22.
#50
You bought a magazine.
#51
You bought candy.
#52
You bought a soda.
#53
You danced. Charisma up.
#54
The dance contest starts.
#55
You lost the contest and go home tired.
#56
You won the card game: 15$.
#57
You lost the card game.
#58
The school is closed at the weekend.
#59
You trained. Strength up.
#60
You rested.
#61
Special training starts.
#62
Special training: you won.
#63
Special training: you lost.
#64
The special game starts.
#65
The special game: you won.
#66
The special game: you lost 20$.
#67
She likes your gift.
#68
She thanks you for the gift.
#69
Today is the booked day: ^3
#70
You have nothing to give her.
#71
She likes the gift.
#72
She does not want that.
#73
One gift a day is enough.
#74
She says no.
#75
She laughs at your joke.
#76
She likes the compliment.
#77
She smiles at the compliment.
#78
She blushes at the compliment.
#79
She holds your hand.
#80
She kisses you.
#81
Right answer. She is happy.
#82
Right answer. She smiles.
#83
Right answer. She nods.
#84
Wrong answer. She frowns.
#85
Wrong answer. She sighs.
#86
Wrong answer. She looks away.
#87
7Question 0?
#88
1Right answer 0
Wrong answer 0
#89
7Question 1?
#90
1Right answer 1
Wrong answer 1
#91
7Question 2?
#92
1Right answer 2
Wrong answer 2
#93
7Question 3?
#94
1Right answer 3
Wrong answer 3
#95
7Question 4?
#96
1Right answer 4
Wrong answer 4
#97
7Question 5?
#98
1Right answer 5
Wrong answer 5
#99
7Question 6?
#100
1Right answer 6
Wrong answer 6
#101
7Question 7?
#102
1Right answer 7
Wrong answer 7
#103
7Question 8?
#104
1Right answer 8
Wrong answer 8
#105
7Question 9?
#106
1Right answer 9
Wrong answer 9
#107
7Question 10?
#108
1Right answer 10
Wrong answer 10
#109
7Question 11?
#110
1Right answer 11
Wrong answer 11
#111
7Question 12?
#112
1Right answer 12
Wrong answer 12
#113
7Question 13?
#114
1Right answer 13
Wrong answer 13
#115
7Question 14?
#116
1Right answer 14
Wrong answer 14
#117
7Question 15?
#118
1Right answer 15
Wrong answer 15
#119
7Question 16?
#120
1Right answer 16
Wrong answer 16
#121
7Question 17?
#122
1Right answer 17
Wrong answer 17
#123
7Question 18?
#124
1Right answer 18
Wrong answer 18
#125
7Question 19?
#126
1Right answer 19
Wrong answer 19
#127
7Question 20?
#128
1Right answer 20
Wrong answer 20
#129
Not used.
#130
Not used.
#131
Delivered: ^5.
#132
That is enough for today.
#133
She is angry: you did not call a friend.
#134
She is angry: you did not call her.
#135
You studied. Intelligence up.
#136
You studied hard. Intelligence up.
#137
You studied a little. Intelligence up.
#138
Come back when you are a lover.
#139
She kisses you back.
#140
The end of the story.
#141
Level up: newbie.
#142
Level up: pal.
#143
Level up: friend.
#144
Level up: buddy.
#145
Level up: bestie.
#146
Level up: honey.
#147
Level up: darling.
#148
Level up: lover.
#149
Special event 1: you are ^6.
#150
Special event 2: you are ^6.
#151
Special event 3: you are ^6.
#152
After the special event.
#153
Strength
Brains
Charm
#154
She tells you a secret.
#155
She tells you a story.
#156
She tells you a joke.
#157
1Start a new game
Back to the menu
#158
About: a small dating game.
#159
You won ^4$.
#160
You lost.
#161
You lost and you are tired.
#162
Happy New Year. The year is over.
#163
Not enough energy.
#164
Not enough money.
#165
First take her for a walk.
#166
First take her to the cafe.
#167
First find something special.
#168
First talk with her in the cafe.
#169
You have nothing to give.
#170
You called her.
#171
You called a friend.
#172
The end: nice try.
#173
Help: arrows move, fire selects.
#174
Not used.
#175
Not used.
#176
Not used.
#177
You are not tired.
#178
You watched TV.
#179
Winter ending. Your code: ^7
#180
An ending. Your code: ^7
#end
